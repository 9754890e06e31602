/*
 * Shows a modal dialog with a colored title bar and a single text field, and passes the entered
 * text to a callback. newInstance stores the title, color, starting text and callback in companion
 * fields that every instance shares, so it must run before the fragment is shown, and the latest
 * call wins. onCreateDialog takes the text from saved state or from the starting value. A
 * TextWatcher keeps that value current for onSaveInstanceState, and both the OK button and the
 * keyboard's Done action hand the field's text to the callback.
 */
package textinput

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ch.garmevio.common.tools.Tools
import res.IdRes
import res.LayoutIds
import res.StringIds
import res.StyleIds
import android.view.inputmethod.InputMethodManager

class TextInputDialogFragment: DialogFragment() {
    /**
     * Holds the field's live text and is saved under "mValue", so a recreated dialog shows what
     * the user had typed.
     */
    private var value : String = ""

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("mValue", value)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Saved state takes priority over initValue, and a missing key or a null initValue gives
        // an empty string.
        value = (if (savedInstanceState != null) savedInstanceState.getString("mValue") else initValue) ?: ""

        return AlertDialog.Builder(requireContext(),StyleIds.dialogTheme)
            .apply {
                setCustomTitle(TextView(requireContext()).apply{
                    setText(title)
                    setBackgroundColor(backgroundColor)
                    // Converts 12 dp to pixels for this display and uses the result on all four
                    // sides.
                    val padding: Int = Tools.dpToPxWithContext(context, 12f).toInt()
                    setPadding(padding, padding, padding, padding)
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                    textSize = 16F
                })
            }
            .let { builder ->
                val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val textView = inflater.inflate(LayoutIds.textInputDialog, null)
                // Inflate and set the layout for the dialog.
                // Pass null as the parent view
                val editText = textView.findViewById<EditText>(IdRes.textInput)
                // If the layout has no text field, the dialog is built with only the title and no
                // buttons.
                if (editText != null)
                {
                    builder.setView(textView)

                    editText.setText(value)

                    editText.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                        override fun afterTextChanged(s: Editable?) = Unit
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // Runs on every edit, so onSaveInstanceState always has the current
                            // text.
                            value = s.toString()
                        }
                    })

                    // AlertDialog closes itself after a button click, so no dismiss call is needed
                    // here.
                    builder.setPositiveButton(StringIds.ok) { _, _ ->
                        onSuccess?.invoke(editText.text.toString())
                    }

                    builder.setNegativeButton(StringIds.cancel) { dialog, _ -> dialog.cancel() }
                    val dialog = builder.create()
                    dialog.window?.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.LTGRAY))
                    // Selecting all only on first creation lets typing replace the starting text,
                    // while a recreated dialog leaves the user's text unselected.
                    if (savedInstanceState == null) {
                        editText.selectAll()
                    }
                    showKeyboardWhenReady(editText)
                    editText.setOnEditorActionListener { _, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            onSuccess?.invoke(editText.text.toString())
                            dismiss()
                        }
                        // Returning false leaves the action unconsumed, so default handling still
                        // runs after the callback and dismiss.
                        false
                    }

                    dialog
                }
                else {
                    builder.create()
                }
            }
    }
    private fun showKeyboardWhenReady(editText: EditText) {
        // Posting defers the focus and keyboard request to a later turn of the UI thread, after
        // the dialog's views are set up.
        editText.post {
            showKeyboard(editText)
        }
    }
    companion object {
        /**
         * These fields are shared by every instance and written only by newInstance, and a null
         * title shows an empty heading.
         */
        private var title : String? = null
        private var initValue : String? = null
        private var onSuccess : ((String)->Unit)? = null
        private var backgroundColor : Int = Color.DKGRAY // Custom color

        fun newInstance(dialogTitle: String, color : Int, initValue : String, onSuccess: (String) -> Unit) : TextInputDialogFragment {
            return TextInputDialogFragment().also {
                backgroundColor = color
                title = dialogTitle
                Companion.initValue = initValue
                Companion.onSuccess = onSuccess
            }
        }

        private fun showKeyboard(editText: EditText) {
            editText.requestFocus()
            val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT marks the request as one the user did not explicitly make.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }


}
