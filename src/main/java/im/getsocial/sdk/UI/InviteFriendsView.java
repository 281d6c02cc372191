/*
 * An invite page with one list row per InvitePlugin registered when the page is built; plug-ins
 * registered afterwards do not appear. The adapter fills recycled InviteRow views with each
 * plug-in's name and icon URL. A tap calls that plug-in's inviteFriends with the source given at
 * construction.
 */
package im.getsocial.sdk.UI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import im.getsocial.sdk.UI.components.InviteRow;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.plugins.PluginManager;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.strings.Localisation;

import java.util.List;

/**
 * The invite page: a list with one row for each registered InvitePlugin; a tap starts that
 * plug-in's invite.
 */
public class InviteFriendsView extends ContentView {

  public InviteFriendsView(final Context context, final PluginUtils.Source source) {
    super(context);
    setTitle(Localisation.getStrings().InviteFriends);

    // This snapshot is the list that the adapter and the click listener both index by position, so
    // rows and taps always match.
    final List<InvitePlugin> plugins = PluginManager.getInstance().getPluginsForType(context, InvitePlugin.class);
    ListView rows = new ListView(context);
    rows.setAdapter(new BaseAdapter() {
      @Override
      public int getCount() {
        return plugins.size();
      }

      @Override
      public Object getItem(int position) {
        return plugins.get(position);
      }

      @Override
      public long getItemId(int position) {
        // A row's position serves as its id.
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // ListView hands back only views that this adapter made, so every recycled view is an
        // InviteRow.
        InviteRow row = convertView == null ? new InviteRow(context) : (InviteRow) convertView;
        row.setTitle(plugins.get(position).getName());
        row.setImageUrl(plugins.get(position).getIconUrl());
        return row;
      }
    });
    rows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        plugins.get(position).inviteFriends(context, source);
      }
    });
    addView(rows);
  }
}
