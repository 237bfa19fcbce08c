/*
 * Produces circular avatars, either set on an ImageView or returned as an IconCompat. A usable URL
 * is loaded through Picasso with a circle crop. Without a usable URL (blank, or matching
 * isDefaultAvatar), the drawn initials are shown when the first name is non-blank, else the
 * ic_avatar drawable. A failed download also falls back to the initials when they exist.
 * createAvatarBitmap draws the initials circle for both paths, while loadAvatarBitmap does the
 * blocking fetch for the icon path.
 */
package app.ui.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.drawable.IconCompat
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.serverdata.newmeeting.R
import app.flow.ToastUtils
import kotlin.math.abs

private fun createAvatarBitmap(context: Context, firstName: String, lastName: String?): Bitmap {

    // Takes the first character of each of at most three space-separated words; empty words from
    // repeated spaces yield null and are dropped.
    val initialLetters = firstName.split(
        " "
    ).take(3).mapNotNull {
        val first = it.firstOrNull() ?: return@mapNotNull null
        // Keeps a surrogate pair whole by cutting at the first low surrogate, e.g. an emoji at
        // index 0 with its low surrogate at 1 gives take(2).
        if (first.isSurrogate()) {
            val startIndex = it.indexOfFirst(Character::isLowSurrogate)
            return@mapNotNull if (startIndex > 0) {
                it.take(startIndex + 1)
            } else {
                first.toString()
            }
        }
        return@mapNotNull first.toString()
    }
    // A multi-unit first entry is used alone and not uppercased; otherwise up to two single
    // characters are joined and uppercased, so "anna maria lee" gives "AM".
    val initials = when {
        initialLetters.isEmpty() -> ""
        initialLetters.first().length > 1 -> initialLetters.first()
        else -> {
            initialLetters.filter { it.length == 1 }.take(2)
                .joinToString("")
                .uppercase()
        }
    }
    // Int overflow in the hash simply wraps. Kotlin's % keeps the dividend's sign, so abs brings
    // the index into range: hash -7 with five palettes gives -2, then index 2.
    val colors = if (lastName == null) {
        ColorPalette.BLUE.values
    } else {
        // 31-based rolling hash over the character codes of the full name
        val hash = "$firstName$lastName".toList().map { it.code }.fold(0) { acc, code ->
            val next = (acc shl 5) - acc + code
            next and next
        }
        ColorPalette.values()[abs(hash % ColorPalette.values().size)].values
    }
    // The bitmap is a 40dp square holding a circle that touches all four edges.
    val radius = ToastUtils.dpToPx(context, 20)
    val diameter = radius * 2

    val bitmap = createBitmap(diameter.toInt(), diameter.toInt())
    val canvas = Canvas(bitmap)

    // Vertical gradient from top to bottom, with colors evenly spaced because positions are null;
    // each palette entry must be a string Color.parseColor accepts.
    val gradient = LinearGradient(
        0f,
        0f,
        0f,
        diameter,
        colors.map { colorCode -> Color.parseColor(colorCode) }.toIntArray(),
        null,
        Shader.TileMode.REPEAT
    )

    val paint = Paint()
    paint.isAntiAlias = true
    paint.shader = gradient

    canvas.drawCircle(radius, radius, radius, paint)

    val textPaint = Paint()
    textPaint.textSize = ToastUtils.dpToPx(context, 16)
    textPaint.color = Color.WHITE
    textPaint.textAlign = Paint.Align.CENTER
    textPaint.isAntiAlias = true
    textPaint.typeface = ResourcesCompat.getFont(context, R.font.notosans_regular)

    val xPos = (canvas.width / 2).toFloat()
    // Ascent is negative and descent positive, so subtracting their average moves the baseline
    // down until the glyphs sit centered on the circle.
    val yPos = (canvas.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2)

    canvas.drawText(initials, xPos, yPos, textPaint)

    return bitmap
}

fun loadAvatar(view: ImageView, url: String?, firstName: String? = null, lastName: String? = null) {
    // The tag stores the last arguments, so repeating identical arguments on the same view is a
    // no-op and does not restart a load.
    val newTag = "$url$firstName$lastName"
    if (view.tag == newTag) return
    view.tag = newTag
    val avatarPlaceholderBitmap = if (firstName.isNullOrBlank()) {
        null
    } else {
        BitmapDrawable(
            view.resources,
            createAvatarBitmap(view.context, firstName, lastName)
        )
    }

    if (url.isNullOrBlank() || isDefaultAvatar(url)) {
        if (avatarPlaceholderBitmap != null) {
            view.setImageDrawable(avatarPlaceholderBitmap)
        } else {
            view.setImageResource(R.drawable.ic_avatar)
        }
    } else {
        val requestCreator = Picasso.get().load(url).transform(CircleCropTransformation())
        // Using the initials as both placeholder and error image keeps them visible while loading
        // and after a failed download.
        if (avatarPlaceholderBitmap != null) {
            requestCreator.placeholder(avatarPlaceholderBitmap).error(avatarPlaceholderBitmap)
        } else {
            requestCreator.noPlaceholder().noFade()
        }
        requestCreator.into(view, null)
    }
}

/**
 * Picasso's get() blocks, so it runs on the IO dispatcher; any failure is turned into null so the
 * caller can fall back.
 */
private suspend fun loadAvatarBitmap(url: String?): Bitmap? {
    if (url.isNullOrBlank() || isDefaultAvatar(url)) {
        return null
    }
    return try {
        withContext(Dispatchers.IO) {
            Picasso
                .get()
                .load(url)
                .transform(CircleCropTransformation())
                .get()
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * The Picasso bitmap is preferred; when it is null, the drawn initials are used for a non-blank
 * first name, else the ic_avatar resource.
 */
suspend fun loadAvatarIcon(
    url: String?,
    context: Context,
    firstName: String?,
    lastName: String?
): IconCompat? {
    val bitmap = url?.let { loadAvatarBitmap(it) }
    return bitmap?.let { IconCompat.createWithBitmap(bitmap) } ?: run {
        if (firstName.isNullOrBlank()) {
            IconCompat.createWithResource(context, R.drawable.ic_avatar)
        } else {
            IconCompat.createWithBitmap(createAvatarBitmap(context, firstName, lastName))
        }
    }
}

/**
 * Both substrings must be present for a URL to count as the default avatar.
 */
private fun isDefaultAvatar(url: String?): Boolean {
    return url != null && url.contains("AccountManager") && url.contains("default-avatar")
}
