package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** One recommendation; imageFileName and enabled are filled in by the client. */
public class RecommendationItem {
	public String imageUrl;
	public String imageFileName;
	public boolean enabled;

	public static RecommendationItem fromJson(JSONObject json) throws JSONException {
		RecommendationItem item = new RecommendationItem();
		item.imageUrl = json.getString("imageUrl");
		return item;
	}
}
