/*
 * Registers every subclass instance in a shared static list, so cleanAll can call each module's
 * cleanUp in creation order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class CleanableModule {
	
		protected final String tag;
		{
			tag = getClass().getSimpleName();
		}

	public static List<CleanableModule> instances = new ArrayList<CleanableModule>();

	protected CleanableModule() {
		if (instances == null) {
			instances = new ArrayList<CleanableModule>();
		}
		instances.add(this);
	}

	/**
	 * Instances are never removed here, so each call reaches every module created so far.
	 */
	public static void cleanAll() {
		if (instances != null) {
			for (CleanableModule module : instances) {
				if (module != null) {
					module.cleanUp();
					Logger.log(module.tag, "logic to clean");
				}
			}
		}
	}

	/**
	 * release the module's logic data; called by cleanAll()
	 */
	protected abstract void cleanUp();

}
