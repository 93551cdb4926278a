/*
 * Stand-in for Google Play services' instance-id service on the device, which Firebase's
 * FirebaseInstanceId asks for push tokens (not on a Robolectric device). A Robolectric shadow:
 * deleting the instance id forgets the token, and the next getInstanceId() hands out a new one.
 */
package gms;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.UUID;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
	private static String id = UUID.randomUUID().toString();
	private static String token;

	@Implementation
	protected void deleteInstanceId() {
		id = UUID.randomUUID().toString();
		token = null;
	}

	@Implementation
	protected Task<InstanceIdResult> getInstanceId() {
		if (token == null) {
			token = id + ":" + UUID.randomUUID();
		}
		final String givenId = id, givenToken = token;
		return Tasks.forResult(new InstanceIdResult() {
			@Override public String getId() { return givenId; }
			@Override public String getToken() { return givenToken; }
		});
	}

	@Resetter
	public static void reset() {
		token = null;
	}
}
