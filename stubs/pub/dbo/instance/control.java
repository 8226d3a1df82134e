// Stand-in for the process engine of the host, not part of the package: its state lives in memory.
package pub.dbo.instance;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.util.Values;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pub.dbo.Engine;

/** Control of running instances. The StepInput of a restarted step is kept per instance and step. */
public class control {

	static final Map<String, Values> stepInputs = new ConcurrentHashMap<String, Values>();

	public static void getStepInput(IData pipeline) throws ServiceException {
		String instanceId = Engine.act(pipeline, "getStepInput");
		String stepId = ValuesEmulator.getString(pipeline, "StepId");
		Values input = new Values();
		Values kept = stepInputs.get(instanceId + "/" + stepId);
		if (kept != null)
			input.putAll(kept);
		Values processInfo = new Values();
		processInfo.put("InstanceId", instanceId);
		processInfo.put("StepId", stepId);
		input.put("ProcessInfo", processInfo);
		input.put("ExceptionInfo", new Values());
		ValuesEmulator.put(pipeline, "StepInput", input);
	}

	public static void restartFailedStep(IData pipeline) throws ServiceException {
		String instanceId = Engine.act(pipeline, "restartFailedStep");
		Values input = (Values) ValuesEmulator.get(pipeline, "StepInput");
		if (input != null)
			stepInputs.put(instanceId + "/" + ValuesEmulator.getString(pipeline, "StepId"), input);
	}

	public static void changeVersion(IData pipeline) throws ServiceException {
		Engine.act(pipeline, "changeVersion to " + ValuesEmulator.getString(pipeline, "ToModelVersion"));
	}

	public static void complete(IData pipeline) throws ServiceException {
		Engine.act(pipeline, "complete");
	}

	public static void cancel(IData pipeline) throws ServiceException {
		Engine.act(pipeline, "cancel");
	}

	public static void resume(IData pipeline) throws ServiceException {
		Engine.act(pipeline, "resume");
	}

	public static void suspend(IData pipeline) throws ServiceException {
		Engine.act(pipeline, "suspend");
	}

	public static void restartAllFailedSteps(IData pipeline) throws ServiceException {
		Engine.act(pipeline, "restartAllFailedSteps");
	}
}
