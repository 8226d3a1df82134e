// Stand-in for the process engine of the host, not part of the package: its state lives in memory.
package pub.dbo.instance;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import pub.dbo.Engine;

/** Step-by-step control of dynamic instances. Breakpoints are kept per instance. */
public class dynamic {

	static final Map<String, Set<String>> breakPoints = new ConcurrentHashMap<String, Set<String>>();

	/** The instance's breakpoints as BreakPoints, step ids in order. */
	public static void getBreakPoints(IData pipeline) throws ServiceException {
		Set<String> set = breakPoints.getOrDefault(Engine.act(pipeline, "getBreakPoints"), new TreeSet<String>());
		ValuesEmulator.put(pipeline, "BreakPoints", set.toArray(new String[set.size()]));
	}

	public static void setBreakPoint(IData pipeline) throws ServiceException {
		breakPoints.computeIfAbsent(Engine.act(pipeline, "setBreakPoint"), k -> new TreeSet<String>())
				.add(ValuesEmulator.getString(pipeline, "StepId"));
	}

	public static void removeBreakPoint(IData pipeline) throws ServiceException {
		Set<String> set = breakPoints.get(Engine.act(pipeline, "removeBreakPoint"));
		if (set != null)
			set.remove(ValuesEmulator.getString(pipeline, "StepId"));
	}

	public static void playStep(IData pipeline) throws ServiceException {
		Engine.act(pipeline, "playStep");
	}

	public static void playPausedStep(IData pipeline) throws ServiceException {
		Engine.act(pipeline, "playPausedStep");
	}

	public static void skipStep(IData pipeline) throws ServiceException {
		Engine.act(pipeline, "skipStep");
	}

	public static void cancelStep(IData pipeline) throws ServiceException {
		Engine.act(pipeline, "cancelStep");
	}

	public static void gotoCallActivity(IData pipeline) throws ServiceException {
		Engine.act(pipeline, "gotoCallActivity");
	}
}
