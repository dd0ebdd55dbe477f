/*
 * Builds a Yandex native ad card out of plain Android views from the SDK's NativeAdAssets, colored
 * by a NativeViewPalette. The constructor checks the assets and nests an AssetColumn inside the
 * SDK's NativeAdView. It then stacks four parts in that column: a header row (sponsored, age,
 * feedback), a media box sized from the aspect ratio, a caption row (icon, title, domain, price)
 * and the warning text. binder() hands these same view instances to the SDK, finishBinding
 * restyles the feedback view, and dispose detaches both view levels.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.core.graphics.TypefaceCompat
import androidx.core.widget.TextViewCompat

import com.yandex.mobile.ads.nativeads.MediaView
import com.yandex.mobile.ads.nativeads.NativeAdAssets
import com.yandex.mobile.ads.nativeads.NativeAdImage
import com.yandex.mobile.ads.nativeads.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder

import kotlin.math.ceil

import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTokens

class NativeAssetView(
    context: Context,
    internal val assets: NativeAdAssets,
    palette: NativeViewPalette,
) : FrameLayout(context) {
    private val sdkView = NativeAdView(context)
    /**
     * Gets the warning's minimum required area percent, or 0f when there is no warning; the
     * warning view itself is handed over at the end of init.
     */
    private val content = AssetColumn(context, assets.warning?.minimumRequiredArea ?: 0f)
    private val age = label(assets.age, palette.secondary, LiveCamTokens.caption)
    private val domain = label(assets.domain, palette.secondary)
    private val sponsored = label(assets.sponsored, palette.secondary, LiveCamTokens.caption)
    private val title = label(assets.title, palette.text, LiveCamTokens.label)
    private val price = label(assets.price, palette.secondary)
    private val warning = label(assets.warning?.value, palette.text, LiveCamTokens.caption)
    private val icon = image(assets.icon)
    /**
     * Gives a 48dp touch target, shown only when the SDK reports that feedback is available.
     */
    private val feedback = ImageView(context).apply {
        minimumWidth = dp(48)
        minimumHeight = dp(48)
        contentDescription = context.getString(R.string.native_ad_information)
        setImageDrawable(InformationDrawable(palette.secondary))
        visibility = if (assets.isFeedbackAvailable) VISIBLE else GONE
    }
    private val media = MediaView(context).apply {
        // Hidden only when neither video media nor a static image exists.
        visibility = if (assets.media == null && assets.image == null) GONE else VISIBLE
        minimumHeight = dp(LiveCamTokens.posterArtHeight.value.toInt())
    }

    init {
        // Any breach throws IllegalArgumentException. Sponsored and title must be non-blank, and a
        // warning's area percent must lie in [0, 100), the same range minimumWarningHeight
        // accepts.
        require(!assets.sponsored.isNullOrBlank() && !assets.title.isNullOrBlank())
        assets.warning?.minimumRequiredArea?.let { require(it in 0f..<100f) }
        if (assets.warning != null) require(!assets.warning?.value.isNullOrBlank())

        background = GradientDrawable().apply {
            setColor(palette.surface)
            cornerRadius = dp(LiveCamTokens.posterRadius.value.toInt()).toFloat()
        }
        // Clips children to the rounded background, so media corners follow the card radius.
        clipToOutline = true

        // Placing the column inside sdkView keeps every view that binder() registers under the
        // NativeAdView it is built for.
        sdkView.addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(sdkView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // Sponsored and age stack in a weight-1 column, so the fixed 48dp feedback button stays
        // pinned at the end.
        val label = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(48)
            setPadding(dp(16), 0, 0, 0)
            addView(
                LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(sponsored)
                    addView(age)
                },
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f),
            )
            addView(feedback, LinearLayout.LayoutParams(dp(48), dp(48)))
        }
        content.addView(label, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // Prefers the media ratio, else image width/height; for example, a 1200x600 image gives
        // 2.0. An image with zero height yields null.
        val aspectRatio = assets.media?.aspectRatio
            ?: assets.image?.takeIf { it.height > 0 }?.let { it.width.toFloat() / it.height }
        // Rejects a zero, negative, infinite or NaN ratio instead of letting onMeasure divide by
        // it.
        aspectRatio?.let { require(it.isFinite() && it > 0f) }
        // Clears the minimum set at construction, so the container alone decides the media height.
        media.minimumHeight = 0
        val mediaContainer = object : FrameLayout(context) {
            // Forces height with an EXACTLY spec whatever the parent allows. Width 1080 at ratio
            // 1.5 gives ceil(720) = 720; no ratio gives 160dp; video is raised to at least 160dp.
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                val height = aspectRatio?.let { ceil(width / it).toInt() } ?: dp(160)
                val preferredHeight = if (assets.media?.hasVideo == true) height.coerceAtLeast(dp(160)) else height
                super.onMeasure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(preferredHeight, MeasureSpec.EXACTLY),
                )
            }
        }.apply {
            // Copies the media's visibility, so a card without media reserves no space for it.
            visibility = media.visibility
            addView(media, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        content.addView(mediaContainer, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // Holds the icon (48dp, 12dp gap) and a weight-1 column of title, domain and price that
        // takes the remaining width.
        val caption = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(LiveCamTokens.posterCaptionHeight.value.toInt())
            setPadding(dp(16), dp(16), dp(16), dp(16))
            addView(icon, LinearLayout.LayoutParams(dp(48), dp(48)).apply { rightMargin = dp(12) })
            addView(
                LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(title, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                    listOf(domain, price).forEach { view ->
                        addView(
                            view,
                            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                                topMargin = dp(2)
                            },
                        )
                    }
                },
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f),
            )
        }
        content.addView(caption)
        // Added last, so the warning sits below the caption with 16dp side and bottom margins.
        addTextBlock(warning)
        content.warning = warning
    }

    /**
     * TextView.textSize takes sp, so fontSize.value maps directly, and a missing weight falls back
     * to Normal (400). Line height is converted from sp to pixels. A view with null or empty text
     * is GONE.
     */
    private fun label(
        value: String?,
        color: Int,
        style: TextStyle = LiveCamTokens.supporting,
    ): TextView = TextView(context).apply {
        text = value
        setTextColor(color)
        textSize = style.fontSize.value
        typeface = TypefaceCompat.create(
            context,
            Typeface.SANS_SERIF,
            style.fontWeight?.weight ?: FontWeight.Normal.weight,
            false,
        )
        includeFontPadding = false
        TextViewCompat.setLineHeight(
            this,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                style.lineHeight.value,
                resources.displayMetrics,
            ).toInt(),
        )
        visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }

    /**
     * With adjustViewBounds, maxHeight caps the icon at 80dp while keeping its proportions; a null
     * image hides the view.
     */
    private fun image(value: NativeAdImage?): ImageView = ImageView(context).apply {
        setImageDrawable(value?.drawable)
        scaleType = ImageView.ScaleType.FIT_CENTER
        visibility = if (value == null) GONE else VISIBLE
        minimumWidth = dp(48)
        minimumHeight = dp(48)
        adjustViewBounds = true
        maxHeight = dp(80)
    }

    private fun addTextBlock(view: View, matchWidth: Boolean = true) {
        content.addView(
            view,
            LinearLayout.LayoutParams(
                if (matchWidth) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
            ).apply { setMargins(dp(16), dp(8), dp(16), dp(16)) },
        )
    }

    /**
     * Resets the feedback view's padding to 14dp per side, leaving a 20dp glyph inside the 48dp
     * box, with no background.
     */
    fun finishBinding() {
        feedback.setPadding(dp(14), dp(14), dp(14), dp(14))
        feedback.scaleType = ImageView.ScaleType.FIT_CENTER
        feedback.background = null
    }

    /**
     * Registers the exact view instances built in the constructor against sdkView.
     */
    fun binder(): NativeAdViewBinder = NativeAdViewBinder.Builder(sdkView)
        .setAgeView(age)
        .setDomainView(domain)
        .setFeedbackView(feedback)
        .setIconView(icon)
        .setMediaView(media)
        .setPriceView(price)
        .setSponsoredView(sponsored)
        .setTitleView(title)
        .setWarningView(warning)
        .build()

    /**
     * Detaches content from sdkView, then sdkView from this card.
     */
    fun dispose() {
        sdkView.removeAllViews()
        removeAllViews()
    }

    /**
     * Truncates toward zero: 48dp at density 2.625 gives 126 pixels.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
