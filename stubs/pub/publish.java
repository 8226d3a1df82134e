// Stand-in for the host's messaging (pub.publish:publish), not part of the package.
package pub;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.List;

/** Keeps each pipeline given to publish (documentTypeName, document) instead of sending it. */
public class publish {

	public static final List<IData> published = new ArrayList<IData>();

	public static void publish(IData pipeline) {
		published.add(pipeline);
		ValuesEmulator.put(pipeline, "message", "published " + ValuesEmulator.getString(pipeline, "documentTypeName"));
	}
}
