// Stand-in for the update library's settings (no registry here serves it): the field Main sets.
package update.app.config;

public class UpdateConfig {
	public static String appName;
}
