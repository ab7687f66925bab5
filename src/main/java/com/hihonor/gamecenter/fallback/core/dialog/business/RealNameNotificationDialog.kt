/*
 * Shows a non-cancelable dialog about real-name verification, built by a DialogTask Builder, that
 * picks a bottom-sheet or centered layout by orientation and device type. initView inflates the
 * layout, looks up the views and calls bindConfigContent, which fetches the activity config and
 * fills the tip text and image. The activity code taken from that config then drives exposure and
 * click reports through the session reporter. The close button cancels through the
 * ConfirmListener, the back button dismisses through onDismiss, and the actionHandled flag keeps
 * the dismiss override from sending a second onDismiss.
 */
package com.hihonor.gamecenter.fallback.core.dialog.business

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.hihonor.gamecenter.fallback.core.bean.LoginRealNameActivityConfig
import com.hihonor.gamecenter.fallback.core.config.RequestCallback
import com.hihonor.gamecenter.fallback.core.dialog.DialogTask
import com.hihonor.gamecenter.fallback.core.dialog.business.base.BaseDialog
import com.hihonor.gamecenter.fallback.core.dialog.event.EventTracker
import com.hihonor.gamecenter.fallback.core.dialog.listener.ConfirmListener
import com.hihonor.gamecenter.fallback.core.net.utils.DeviceUtils
import com.hihonor.gamecenter.fallback.core.picasso.PicassoLoader
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.utils.DeviceInfo
import com.hihonor.gamecenter.fallback.core.utils.DisplayUtil
import com.hihonor.gamecenter.fallback.core.widgets.MaxHeightScrollView
import com.hihonor.gamecenter.gamesdk.sdk.aar.R
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.resource.ResourceUtil

class RealNameNotificationDialog(
    context: Context,
    private var session: Session,
    private val confirmListener: ConfirmListener
) : BaseDialog(context) {

    class Builder(session: Session, private val confirmListener: ConfirmListener) :
        DialogTask<RealNameNotificationDialog>(session, 0) {

        override fun create(): RealNameNotificationDialog {
            // The `!!` throws if the task has no context when create runs.
            return RealNameNotificationDialog(context!!, session, confirmListener)
        }
    }

    private var contentScrollView: MaxHeightScrollView? = null

    private var closeButton: Button? = null
    private var backButton: TextView? = null
    private var subContentText: TextView? = null
    private var activityImage: ImageView? = null

    /**
     * Set by either button before the dialog closes, so the dismiss override can tell a button
     * exit from any other dismissal.
     */
    private var actionHandled: Boolean = false
    private val logTag = "RealNameNotificationDialog"

    private var isCenterLayout: Boolean = false // 是否使用居中布局（横屏或平板）

    /**
     * Returned to the base dialog through getHorizontalWidth; it can be replaced with
     * setHorizontalWidth.
     */
    private var horizontalWidth: Int = 484

    /**
     * Filled by bindConfigContent and kept empty when no config or no code arrives; every expose
     * and click report sends it.
     */
    private var activityCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 在window上设置透明背景
        window?.setBackgroundDrawable(
            context.resources.getDrawable(
                ResourceUtil.getColorId(
                    context,
                    "game_sdk_transparent",
                    R.color.game_sdk_transparent
                )
            )
        )
        // Full width with wrapped height, so the chosen layout decides the visible size.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCanceledOnTouchOutside(false)
        // With outside touches and cancel both off, the dialog closes only through its buttons or
        // a dismiss from other code.
        setCancelable(false)
        initView()
        adjustImageHeight()
        // This must follow initView, because only bindConfigContent sets activityCode; type "1"
        // means a code arrived, "2" means it stayed empty.
        if (activityCode.isNotEmpty()) {
            session.reporter.reportExpose("1", activityCode)
        } else {
            session.reporter.reportExpose("2", activityCode)
        }
    }

    override fun getHorizontalWidth(): Int = horizontalWidth

    override fun setHorizontalWidth(horizontalWidth: Int) {
        this.horizontalWidth = horizontalWidth
    }

    private fun initView() {
        if (window?.windowManager != null) {
            // Only a portrait phone gets the bottom layout; landscape or a pad gets the centered
            // one, and isCenterLayout records which.
            if (!isLandscape() && !DeviceInfo.isPad()) {
                isCenterLayout = false
                setContentView(
                    ResourceUtil.getLayoutId(
                        context,
                        "gcjoint_sdk_dialog_realname_notification",
                        R.layout.gcjoint_sdk_dialog_realname_notification
                    )
                )
                SDKLog.i(logTag, "bottom")
                window?.setGravity(Gravity.BOTTOM)
            } else {
                isCenterLayout = true
                setContentView(
                    ResourceUtil.getLayoutId(
                        context,
                        "gcjoint_sdk_dialog_realname_notification_center",
                        R.layout.gcjoint_sdk_dialog_realname_notification_center
                    )
                )
                SDKLog.i(logTag, "center")
                window?.setGravity(Gravity.CENTER)
            }
        }
        // The lookups run whether or not a layout was set above; views missing from the layout
        // come back null and the safe calls skip them.
        closeButton =
            findViewById(ResourceUtil.getIdId(context, "btn_close", R.id.btn_close))
        backButton =
            findViewById(ResourceUtil.getIdId(context, "btn_back_real_name", R.id.btn_back_real_name))
        contentScrollView = findViewById(
            ResourceUtil.getIdId(context, "content_scroll_layout", R.id.content_scroll_layout)
        )
        // The scroll view is told which layout is in use.
        contentScrollView?.setCenterLayout(isCenterLayout)
        subContentText = findViewById(
            ResourceUtil.getIdId(context, "notification_sub_content_tv", R.id.notification_sub_content_tv)
        )
        activityImage = findViewById(
            ResourceUtil.getIdId(context, "iv_activity_pic", R.id.iv_activity_pic)
        )

        closeButton?.setOnClickListener { v -> onCloseClick(v) }
        backButton?.setOnClickListener { v -> onBackClick(v) }
        bindConfigContent()
    }

    private fun adjustImageHeight() {
        if (!isCenterLayout) {
            // A screen width of 0 or less leaves the image height alone.
            val screenWidth = getScreenWidth()
            if (screenWidth > 0) {
                val configWidth = screenWidth - DeviceUtils.dpToPxInt(72)
                // Integer math: on a 1080 px screen where 72 dp is 216 px, configWidth is 864 and
                // the height is 216.
                val height = configWidth * 1 / 4
                val layoutParams: ViewGroup.LayoutParams? = activityImage?.layoutParams
                layoutParams?.height = height
                activityImage?.layoutParams = layoutParams
            }
        }
    }

    override fun onScreenSizeChanged() {
        super.onScreenSizeChanged()
        DisplayUtil.refresh(context.resources)
        // Inflates the layout again for the new size, which also resets listeners, refetches the
        // config and tracks E25 again.
        initView()
        adjustImageHeight()
    }

    private fun onBackClick(view: View) {
        session.reporter.reportClick("2", activityCode)
        // Set before dismiss so the override skips its own onDismiss, leaving exactly one call
        // below.
        actionHandled = true
        this.dismiss()
        confirmListener.onDismiss()
    }

    private fun onCloseClick(view: View?) {
        session.reporter.reportClick("1", activityCode)
        // Close ends in cancel rather than onDismiss, so the listener can tell the two exits
        // apart.
        actionHandled = true
        this.dismissImmediately()
        confirmListener.cancel()
    }

    override fun dismiss() {
        super.dismiss()
        // A dismissal not caused by a button still reaches the listener through onDismiss.
        if (!actionHandled) {
            confirmListener.onDismiss()
        }
    }

    private fun bindConfigContent() {
        val config = fetchActivityConfig()

        config?.let { activityConfig ->
            activityCode = activityConfig.activityCode ?: ""
            val content = activityConfig.configContent
            // With no configContent, the text and image keep their layout visibility and E25 is
            // not tracked.
            if (content != null) {
                subContentText?.visibility = View.VISIBLE
                subContentText?.text = content.cancelRealauthTips
                val image = activityImage
                if (image != null) {
                    image.visibility = View.VISIBLE
                    // The centered layout uses the horizontal image and the bottom layout the
                    // regular one; the default image covers loading and errors.
                    val imageUrl = if (isCenterLayout) {
                        content.horizonImageURL
                    } else {
                        content.imageUrl
                    }
                    PicassoLoader.with(image.context).load(context, imageUrl)
                        .placeholder(PicassoLoader.defaultImage)
                        .error(PicassoLoader.defaultImage)
                        .into(image)
                }
                EventTracker().track(context, session, "E25")
            }
        }
    }

    /**
     * 获取实名活动信息
     */
    private fun fetchActivityConfig(): LoginRealNameActivityConfig? {
        // Stays null unless requestActivityConfig calls onSuccess before it returns, because the
        // value is read right after the call.
        var config: LoginRealNameActivityConfig? = null
        session.configManager
            .requestActivityConfig(object :
                RequestCallback<LoginRealNameActivityConfig> {
                override fun onSuccess(result: LoginRealNameActivityConfig) {
                    config = result
                    SDKLog.i(
                        logTag,
                        "getActivityConfigData onSuccess"
                    )
                }

                // Failures are only logged, so the dialog shows without config content.
                override fun onFail(errCode: Int, errMsg: String) {
                    SDKLog.i(
                        logTag,
                        "getActivityConfigData onFail code=$errCode message=$errMsg"
                    )
                }
            })

        return config
    }
}
