// Stand-in server: the app's own API on app.panotour.example (api.php?op=...).
package standin;

import org.json.JSONObject;

import standin.StandInServer.Request;

public class PanoTourApi {
	static final String HOST = "app.panotour.example";

	static void register() {
		StandInServer.op(HOST, "enter_app", new StandInServer.Op() {
			@Override
			public Object handle(Request r) throws Exception {
				JSONObject app = (JSONObject) StandInServer.json("app.json");
				return new JSONObject().put("version", app.getString("version"));
			}
		});
		StandInServer.op(HOST, "getstartad", new StandInServer.Op() {
			@Override
			public Object handle(Request r) throws Exception {
				return StandInServer.image("startad", 480, 800);
			}
		});
	}
}
