/*
 * Draws and loads avatars, and saves a chosen wallpaper. A missing URL, or one matching the
 * default-avatar pattern, gets a locally drawn circle with a colour gradient and initials. Any
 * other URL is fetched through Picasso with an AvatarTransformation, and the drawn circle is
 * handed to that request whenever a display name exists. The same fallback order builds an
 * IconCompat inside a coroutine, with the network fetch moved to the IO dispatcher. Wallpaper
 * saving loads the image through Picasso, rotates it by its EXIF orientation and writes it as PNG
 * to app-private storage.
 */
package net.evvotec.anymeeting.extensions.ui

import am.webrtc.StringHelper
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.IconCompat
import colors.parseHexColor
import com.squareup.picasso.Picasso
import exif.ExifReader
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.serverdata.newmeeting.R
import transform.AvatarTransformation
import utils.PermissionUtils

private fun createAvatarBitmap(
    context: Context,
    name: String,
    uid: String?,
): Bitmap {
    // Initials from the first three words; a word starting with a surrogate pair keeps the whole pair
    val initials = name.split(" ").take(3).mapNotNull { str ->
        str.firstOrNull()?.let { c ->
            if (c in '\uD800'..'\uDFFF') {
                // A leading surrogate keeps everything up to the first low surrogate. If no low
                // surrogate is found (-1), or one sits at index 0, only the single char is kept.
                str.indexOfFirst { it.isLowSurrogate() }.let { i ->
                    if (i > 0) str.take(i + 1) else c.toString()
                }
            } else c.toString()
        }
    }.let { chars ->
        when {
            chars.isEmpty() -> ""
            // A multi-char first entry such as an emoji is shown alone, so "🙂 Anna" draws only the
            // emoji. Otherwise up to two single-char initials are joined, so "ann bo cy" gives
            // "AB".
            chars[0].length > 1 -> chars.first()
            else -> {
                val oneCharString = chars.filter { it.length == 1 }.take(2).joinToString("")
                oneCharString.uppercase()
            }
        }
    }

    // Without a uid the blue gradient is used; otherwise a stable hash of name + uid picks one
    val gradientColors = if (uid == null) {
        AvatarGradient.BLUE.values.map { it.parseHexColor() }.toIntArray()
    } else {
        // The fold computes acc * 31 + code with Int wraparound, e.g. "ab" gives 97 * 31 + 98 =
        // 3105. The remainder lies strictly between minus and plus the entry count, so abs always
        // yields a valid index, and the same name and uid always pick the same gradient.
        AvatarGradient.values()[abs((name + uid).fold(0) { acc, c -> (acc shl 5) - acc + c.code } % AvatarGradient.values().size)].values.map { it.parseHexColor() }.toIntArray()
    }

    val size = PermissionUtils.dpToPx(context, 20)
    // The bitmap side is twice the 20dp radius, truncated to whole pixels.
    val bitmap = Bitmap.createBitmap((size * 2).toInt(), (size * 2).toInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    // The gradient runs top to bottom over the full height, and null positions spread the colours
    // evenly.
    val gradient = LinearGradient(
        0f, 0f, 0f, size * 2f,
        gradientColors,
        null,
        Shader.TileMode.REPEAT
    )

    val paint = Paint().apply {
        isAntiAlias = true
        shader = gradient
    }

    canvas.drawCircle(size.toFloat(), size.toFloat(), size.toFloat(), paint)

    val textPaint = Paint().apply {
        textSize = PermissionUtils.dpToPx(context, 16)
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
        typeface = ResourcesCompat.getFont(
            context,
            R.font.notosans_regular
        )
    }

    val xPos = (canvas.width / 2)
    // Ascent is negative, so subtracting half of descent + ascent moves the baseline down until
    // the glyphs are centred vertically.
    val yPos = ((canvas.height / 2) - ((textPaint.descent() + textPaint.ascent()) / 2))
    canvas.drawText(initials, xPos.toFloat(), yPos, textPaint)

    return bitmap
}

/**
 * Any failure, or a null stream giving a null orientation, yields 0 so the image is left
 * unrotated.
 */
private fun readExifRotation(context: Context, uri: Uri): Float = try {
    val stream = context.contentResolver.openInputStream(uri)
    val orientation = stream?.use {
        ExifReader(it).readOrientation()
    }
    // EXIF orientation codes: 6 = rotate 90, 3 = rotate 180, 8 = rotate 270
    when (orientation) {
        6 -> 90f
        3 -> 180f
        8 -> 270f
        else -> 0f
    }
} catch (_: Throwable) {
    0f
}

fun ImageView.loadAvatarInto(
    avatarUrl: String?,
    displayName: String?,
    uid: String?
) {
    val currentTag = StringHelper.concat(avatarUrl, displayName, uid)
    // The tag is set before loading, so rebinding the same url, name and uid does nothing, even
    // while a request is still in flight.
    if (tag == currentTag) return
    tag = currentTag

    // A placeholder is only drawn for a non-blank name; otherwise the static ic_avatar resource is
    // used.
    val placeholder = if (!displayName.isNullOrBlank()) {
        val fallbackAvatar = createAvatarBitmap(context, displayName, uid)
        BitmapDrawable(resources, fallbackAvatar)
    } else {
        null
    }

    if (avatarUrl.isNullOrBlank() || avatarUrl.isDefaultAvatar()) {
        if (placeholder != null) {
            setImageDrawable(placeholder)
        } else {
            setImageResource(R.drawable.ic_avatar)
        }
    } else {
        val p = Picasso.get().load(avatarUrl)
        p.transform(AvatarTransformation())
        if (placeholder != null) {
            p.d(placeholder)
            p.j(placeholder)
        } else {
            p.c()
            p.i()
        }
        p.into(this, null)
    }
}

private suspend fun loadAvatarBitmap(avatarUrl: String?): Bitmap? {
    // Returning null here lets loadAvatarIcon fall back to initials or the resource.
    if (avatarUrl.isNullOrBlank() || avatarUrl.isDefaultAvatar()) return null
    return try {
        withContext(Dispatchers.IO) {
            val p = Picasso.get().load(avatarUrl)
            p.transform(AvatarTransformation())
            p.get()
        }
    } catch (_: Exception) {
        null
    }
}

suspend fun loadAvatarIcon(
    avatarUrl: String?,
    context: Context,
    displayName: String?,
    uid: String?
): IconCompat {
    val bitmap = loadAvatarBitmap(avatarUrl)
    return when {
        bitmap != null -> IconCompat.c(bitmap)
        !displayName.isNullOrBlank() -> IconCompat.c(createAvatarBitmap(context, displayName, uid))
        else -> IconCompat.createWithResource(context, R.drawable.ic_avatar)
    }
}

/**
 * The result is true on success and null on any failure; false is never returned.
 */
fun Context.saveWallpaperToInternalStorage(uri: Uri): Boolean? =
    runCatching {
        val loadedBitmap = Picasso.get().load(uri).apply {
            k(1024, 0)
            h()
            rotate(readExifRotation(this@saveWallpaperToInternalStorage, uri))
        }
            .get()
        // The old file is removed before writing, so a failure after this point leaves no
        // wallpaper file behind.
        deleteFile("custom_bg.png")
        val outputStream =
            openFileOutput("custom_bg.png", Context.MODE_PRIVATE)
        outputStream.use { stream ->
            loadedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        }
        // Wrapping recycle in runCatching keeps a failure there from turning a saved file into a
        // null result.
        loadedBitmap.runCatching { recycle() }
        true
    }.getOrNull()

/**
 * Both substrings must be present; null is never treated as the default avatar.
 */
private fun String?.isDefaultAvatar(): Boolean =
    this != null && contains("AccountManager") && contains("default-avatar")
