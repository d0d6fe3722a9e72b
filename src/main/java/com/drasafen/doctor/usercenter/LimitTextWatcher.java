/*
 * Caps the text in an EvaluateDetail's contentInput at a weighted length of 100, trims characters
 * just before the cursor until it fits, then shows the remaining count in limitTextSizeView. The
 * watcher detaches itself around its own edits and reattaches afterwards.
 */
package com.drasafen.doctor.usercenter;

import android.text.Editable;
import android.text.TextWatcher;

import com.drasafen.doctor.R;

class LimitTextWatcher implements TextWatcher {
    final EvaluateDetail detail;

    LimitTextWatcher(EvaluateDetail detail) {
        this.detail = detail;
    }

    private int selectionStart;
    private int selectionEnd;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        //记录当前光标位置
        selectionStart = detail.contentInput.getSelectionStart();
        selectionEnd = detail.contentInput.getSelectionEnd();
        //先去掉监听器，否则会出现栈溢出
        detail.contentInput.removeTextChangedListener(detail.textWatcher);

        while (detail.countWeightedLength(s.toString()) > 100L) { //当输入字符个数超过限制的大小时，进行截断操作
            // Each pass removes the range from one character before the selection start to the
            // selection end, then moves both marks back one, so the most recently typed characters
            // go first.
            s.delete(selectionStart - 1, selectionEnd);
            selectionStart--;
            selectionEnd--;
        }
        // The trimmed Editable is written back while this watcher is detached, so setText does not
        // re-enter afterTextChanged.
        detail.contentInput.setText(s);
        detail.contentInput.setSelection(selectionStart);
        //恢复监听
        detail.contentInput.addTextChangedListener(detail.textWatcher);

        // The remaining count comes from detail.getWordCount(), not from the loop above, so both
        // must measure the same weighting.
        String tip = String.format(detail.getResources().getString(R.string.limited_text_num), 100L - detail.getWordCount());
        detail.limitTextSizeView.setText(tip);
    }
}
