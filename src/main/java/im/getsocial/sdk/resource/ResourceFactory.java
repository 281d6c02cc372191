/*
 * Looks up the two-argument constructor once, then calls it for each object under data with the
 * shared uri; get hands the results back by position.
 */
package im.getsocial.sdk.resource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds resources of one class from an answer {"data": object or array, "uri": ...}; each
 * resource class has a constructor (JSONObject data, String uri).
 */
public class ResourceFactory<T> {

  private final List<T> resources = new ArrayList<>();

  public ResourceFactory(Class<T> type, JSONObject answer) throws Exception {
    Constructor<T> constructor = type.getDeclaredConstructor(JSONObject.class, String.class);
    // A missing uri gives null, not an empty string.
    String uri = answer.optString("uri", null);
    Object data = answer.get("data");
    if (data instanceof JSONArray) {
      JSONArray array = (JSONArray) data;
      for (int i = 0; i < array.length(); i++) {
        resources.add(constructor.newInstance(array.getJSONObject(i), uri));
      }
    } else {
      // Anything other than an array must be an object, or the cast throws.
      resources.add(constructor.newInstance((JSONObject) data, uri));
    }
  }

  public T get(int index) {
    return resources.get(index);
  }
}
