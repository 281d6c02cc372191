/*
 * Shows a like count followed by a localised "like" or "likes" label, separated by a 4-unit
 * spacer, and keeps the number for getNumberOfLikes.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.strings.Localisation;

public class Likes extends LinearLayout {

	private int numberOfLikes;
	private TextView likeCount, likeText;

	public Likes(Context context) {
		super(context);

		Utilities.Scaler scaler = new Utilities.Scaler(context);

		// Vertical padding only, 8 scaled units at top and bottom.
		this.setPadding(0, scaler.scale(8), 0, scaler.scale(8));

		likeCount = new TextView(context);
		Utilities.setTextStyle(likeCount, GetSocial.getInstance().getConfiguration().getTextStyle("link"));
		this.addView(likeCount);

		View spacer = new View(context);
		spacer.setLayoutParams(new ViewGroup.LayoutParams(scaler.scale(4), ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(spacer);

		likeText = new TextView(context);
		Utilities.setTextStyle(likeText, GetSocial.getInstance().getConfiguration().getTextStyle("content"));
		this.addView(likeText);
	}

	public void setNumberOfLikes(int numberOfLikes) {
		this.numberOfLikes = numberOfLikes;

		likeCount.setText(Integer.toString(numberOfLikes));
		// Singular only for exactly 1; 0 and 2 both use the plural label.
		likeText.setText(numberOfLikes == 1 ? Localisation.getStrings().ViewLikeLink : Localisation.getStrings().ViewLikesLink);
	}

	public int getNumberOfLikes() {
		return numberOfLikes;
	}
}
