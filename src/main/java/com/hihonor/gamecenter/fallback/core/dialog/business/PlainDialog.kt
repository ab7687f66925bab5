package com.hihonor.gamecenter.fallback.core.dialog.business

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.hihonor.gamecenter.fallback.core.dialog.CallbackDialog
import com.hihonor.gamecenter.fallback.core.dialog.DialogTask
import com.hihonor.gamecenter.fallback.core.dialog.business.base.BaseDialog
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.widgets.MaxHeightScrollView
import com.hihonor.gamecenter.gamesdk.sdk.aar.R

/**
 * 代码构建的普通弹窗: 标题、可滚动的内容和一组按钮; 返回键在给了 onBack 时取消弹窗
 */
class PlainDialog(
    context: Context,
    private val title: String?,
    private val message: String?,
    private val actions: List<Action>,
    private val onBack: (() -> Unit)?
) : BaseDialog(context) {

    /**
     * One button. [dismissMode] is CallbackDialog.DISMISS_NORMAL, DISMISS_DELAY (the click hands
     * over to another app), or KEEP_OPEN to leave the dialog up after the click.
     */
    class Action(
        val text: String,
        val primary: Boolean,
        val dismissMode: Int = DISMISS_NORMAL,
        val onClick: () -> Unit
    )

    class Task(
        session: Session,
        private val title: String?,
        private val message: String?,
        private val actions: List<Action>,
        private val onBack: (() -> Unit)? = null
    ) : DialogTask<PlainDialog>(session, 0) {
        override fun create(): PlainDialog = PlainDialog(context!!, title, message, actions, onBack)
    }

    /**
     * Set once a dismissing button is clicked, so a second tap answers nothing.
     */
    private var answered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawableResource(R.color.game_sdk_transparent)
        setCanceledOnTouchOutside(false)
        setCancelable(onBack != null)
        setOnCancelListener {
            if (!answered) {
                answered = true
                onBack?.invoke()
            }
        }
        setContentView(buildContent())
        applyWidth()
    }

    override fun onScreenSizeChanged() {
        super.onScreenSizeChanged()
        applyWidth()
    }

    private fun applyWidth() {
        val width = minOf(getScreenWidth() - dp(48), dp(360))
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun buildContent(): LinearLayout {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.gcjoint_sdk_dialog_bg)
            setPadding(dp(24), dp(20), dp(24), dp(16))
        }
        if (!title.isNullOrEmpty()) {
            root.addView(TextView(context).apply {
                text = title
                setTextColor(context.resources.getColor(R.color.gcjoint_sdk_dialog_text_primary))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                paint.isFakeBoldText = true
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        if (!message.isNullOrEmpty()) {
            val scroll = MaxHeightScrollView(context)
            scroll.addView(TextView(context).apply {
                text = message
                setTextColor(context.resources.getColor(R.color.gcjoint_sdk_dialog_text_secondary))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            })
            root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(12)
            })
        }
        // Two buttons share a row; more are stacked.
        val horizontal = actions.size <= 2
        val buttons = LinearLayout(context).apply {
            orientation = if (horizontal) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        }
        actions.forEachIndexed { index, action ->
            val button = Button(context).apply {
                text = action.text
                isAllCaps = false
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                if (action.primary) {
                    setBackgroundResource(R.drawable.gcjoint_sdk_dialog_btn_primary)
                    setTextColor(context.resources.getColor(R.color.gcjoint_sdk_dialog_btn_primary_text))
                } else {
                    setBackgroundResource(R.drawable.gcjoint_sdk_dialog_btn_secondary)
                    setTextColor(context.resources.getColor(R.color.gcjoint_sdk_dialog_btn_secondary_text))
                }
                setOnClickListener { onAction(action) }
            }
            val params = if (horizontal) {
                LinearLayout.LayoutParams(0, dp(40), 1f).apply {
                    if (index > 0) marginStart = dp(12)
                }
            } else {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)).apply {
                    if (index > 0) topMargin = dp(8)
                }
            }
            buttons.addView(button, params)
        }
        root.addView(buttons, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(20)
        })
        return root
    }

    private fun onAction(action: Action) {
        if (answered) return
        when (action.dismissMode) {
            KEEP_OPEN -> {}
            DISMISS_DELAY -> {
                answered = true
                dismissFromUserClickToJumpToOtherApp()
            }
            else -> {
                answered = true
                dismiss()
            }
        }
        action.onClick()
    }

    companion object {
        const val KEEP_OPEN = -1
    }
}
