/*
 * Provides a text entry bar, stacked vertically: an optional top divider, a row holding an
 * EditText and a post button, then an optional bottom divider. A TextWatcher enables the post
 * button as text is typed and disables it when the field becomes empty. Pressing the button may
 * hide the keyboard, enforces an optional character limit, and passes the raw text to the
 * OnSubmitListener given to the constructor. Views added through addInputAction sit between the
 * top divider and the input row. clear empties the field, which in turn disables the button
 * through the watcher.
 */
package im.getsocial.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.TextStyle;
import im.getsocial.sdk.Utilities;

@SuppressLint("ViewConstructor")
public class Input extends LinearLayout {

  /**
   * Both dividers start GONE and are revealed only by showTopDivider and showBottomDivider.
   */
  private View topDivider, bottomDivider;
  private EditText editText;
  private AssetButton postButton;
  /**
   * enabled mirrors setEnabled and gates submission; keepKeyBoardOpen stops the post click from
   * hiding the soft keyboard.
   */
  private boolean enabled = true, keepKeyBoardOpen = false;
  /**
   * Maximum character count checked at submit time; null means no limit.
   */
  private Integer limit = null;

  public Input(Context context, String hint, final OnSubmitListener onSubmitListener) {
    super(context);

    Configuration config = GetSocial.getInstance().getConfiguration();

    final Utilities.Scaler scaler = new Utilities.Scaler(context);

    setOrientation(VERTICAL);

    LayoutParams params;

    params = new LayoutParams(LayoutParams.MATCH_PARENT, config.getDimension("divider", scaler));
    topDivider = new View(getContext());
    topDivider.setLayoutParams(params);
    topDivider.setBackgroundColor(config.getColor("divider"));
    topDivider.setVisibility(GONE);
    addView(topDivider);

    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    LinearLayout inputWrapper = new LinearLayout(getContext());
    inputWrapper.setDrawingCacheBackgroundColor(GetSocial.getInstance().getConfiguration().getColor("float"));
    inputWrapper.setDrawingCacheEnabled(true);
    inputWrapper.setBackgroundColor(GetSocial.getInstance().getConfiguration().getColor("float"));
    inputWrapper.setGravity(Gravity.CENTER);
    addView(inputWrapper);

    params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
    params.setMargins(scaler.scale(8), scaler.scale(8), 0, scaler.scale(8));
    params.weight = 1;

    GradientDrawable edittextShape = new GradientDrawable();
    edittextShape.setStroke(config.getDimension("inputFieldBorderSize", scaler), config.getColor("inputFieldBorderColor"));
    edittextShape.setCornerRadius(config.getDimension("inputFieldRadius", scaler));
    edittextShape.setColor(config.getColor("inputField"));

    TextStyle editTextStyle = config.getTextStyle("inputField");
    // Back presses while the field has focus go to GetSocial, whose return value decides whether
    // the key is consumed; other keys keep default handling.
    editText = new EditText(getContext()) {
      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
          return GetSocial.getInstance().handleBackButtonPressed();
        else
          return super.onKeyDown(keyCode, event);
      }
    };
    editText.setLayoutParams(params);
    editText.setBackgroundDrawable(edittextShape);
    editText.setPadding(scaler.scale(10), config.getDimension("inputFieldBorderSize", scaler), editText.getPaddingRight(), scaler.scale(2));
    editText.setMinHeight(scaler.scale(40));
    // Grows to at most three lines, with a minimum height matching the 40-unit post button.
    editText.setMaxLines(3);
    Utilities.setTextStyle(editText, editTextStyle);
    editText.setHintTextColor(config.getColor("hint"));
    editText.setHint(hint);
    editText.setContentDescription("Edit");
    inputWrapper.addView(editText);

    params = new LayoutParams(scaler.scale(60), scaler.scale(40));
    params.setMargins(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
    // Keeps the button at the bottom of the row as the field grows to several lines.
    params.gravity = Gravity.BOTTOM;
    postButton = new AssetButton(getContext(), "postButtonNormal", "postButtonPressed");
    postButton.setLayoutParams(params);
    // Starts disabled because the field starts empty.
    postButton.setEnabled(false);
    postButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!keepKeyBoardOpen) {
          InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(Input.this.getWindowToken(), 0);
        }
        // Length is counted on the untrimmed text: with limit 140, 141 characters show the toast
        // and nothing is submitted, while 140 goes through.
        if (limit != null && editText.getText().toString().length() > limit) {
          Toast.makeText(getContext(), "Please do not exceed " + String.valueOf(limit) + " characters.", Toast.LENGTH_LONG).show();
        } else if (enabled) {
          onSubmitListener.onSubmit(Input.this, editText.getText().toString());
        }
      }
    });

    inputWrapper.addView(postButton);

    params = new LayoutParams(LayoutParams.MATCH_PARENT, config.getDimension("divider", scaler));
    bottomDivider = new View(getContext());
    bottomDivider.setLayoutParams(params);
    bottomDivider.setBackgroundColor(config.getColor("divider"));
    bottomDivider.setVisibility(GONE);
    addView(bottomDivider);

    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // at the moment not necessary - just to ignore
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // before == 0 means characters were inserted without replacing any, so typing enables the
        // button; deletions never enable it.
        if (before == 0) {
          postButton.setEnabled(true);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Runs after every edit, including clear(), so an edit that leaves the field empty always
        // disables the button.
        if (TextUtils.isEmpty(editable)) {
          postButton.setEnabled(false);
        }
      }
    });
  }

  public void setKeepKeyBoardOpen(boolean keepKeyBoardOpen) {
    this.keepKeyBoardOpen = keepKeyBoardOpen;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    this.enabled = enabled;
    editText.setEnabled(enabled);
  }

  public void setLimit(Integer limit) {
    this.limit = limit;
  }

  public void addInputAction(View view) {
    // Inserts just before the input row: with top divider, row and bottom divider the index is 3 -
    // 2 = 1, and a second action goes to 4 - 2 = 2, so actions stack in the order added.
    this.addView(view, this.getChildCount() - 2);
  }

  public void clear() {
    editText.setText("");
  }

  public String getText() {
    return editText.getText().toString();
  }

  public boolean isPostEnabled() {
    // Unlike the button state, this trims whitespace, so text of only spaces returns false.
    return !TextUtils.isEmpty(editText.getText().toString().trim());
  }

  public void showTopDivider() {
    topDivider.setVisibility(View.VISIBLE);
  }

  public void showBottomDivider() {
    bottomDivider.setVisibility(View.VISIBLE);
  }

  public interface OnSubmitListener {
    void onSubmit(Input input, String text);
  }

}
