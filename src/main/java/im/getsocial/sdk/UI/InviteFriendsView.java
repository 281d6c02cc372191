package im.getsocial.sdk.UI;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import im.getsocial.sdk.UI.components.InviteRow;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.plugins.PluginManager;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.strings.Localisation;

/**
 * The invite page: one row for each registered InvitePlugin; a tap starts that plug-in's invite.
 */
public class InviteFriendsView extends ContentView {

  public InviteFriendsView(final Context context, final PluginUtils.Source source) {
    super(context);
    setTitle(Localisation.getStrings().InviteFriends);

    LinearLayout rows = new LinearLayout(context);
    rows.setOrientation(LinearLayout.VERTICAL);
    for (final InvitePlugin plugin : PluginManager.getInstance().getPluginsForType(context, InvitePlugin.class)) {
      InviteRow row = new InviteRow(context);
      row.setTitle(plugin.getName());
      row.setImageUrl(plugin.getIconUrl());
      row.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          plugin.inviteFriends(context, source);
        }
      });
      rows.addView(row);
    }
    addView(rows);
  }
}
