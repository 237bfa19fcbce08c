package app.text

/**
 * The label text of a media option, under the name option/ imports: the resource text family.
 */
typealias Text = app.text2.ResourceText2
