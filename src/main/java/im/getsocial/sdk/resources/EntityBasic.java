/*
 * Reads guid, display name and properties from an API object; a missing guid or display name
 * becomes an empty string.
 */
package im.getsocial.sdk.resources;

import org.json.JSONObject;

/**
 * The basic facts of an entity (a user or a game): guid, display name and properties.
 */
public class EntityBasic {

  private final String guid;
  private final String displayName;
  private final JSONObject properties;

  public EntityBasic(JSONObject data) {
    guid = data.optString("guid");
    displayName = data.optString("display_name");
    JSONObject given = data.optJSONObject("properties");
    // Missing properties become an empty object, so getProperties never returns null; it returns
    // the held object itself.
    properties = given == null ? new JSONObject() : given;
  }

  public String getGuid() {
    return guid;
  }

  public String getDisplayName() {
    return displayName;
  }

  public JSONObject getProperties() {
    return properties;
  }
}
