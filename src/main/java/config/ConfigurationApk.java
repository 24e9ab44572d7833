package config;

/**
 * How this build of the app looks on the login screens: no splash picture behind the form, and the
 * logo shown. Both the method and the property forms are read (branding() / getBranding()).
 */
public final class ConfigurationApk {

	private final Branding branding = new Branding(true);

	public boolean isSplashEnabled() {
		return false;
	}

	/** A build with a configuration of its own (a branded build's colours); this build has none. */
	public boolean isEnabled() {
		return false;
	}

	public Branding branding() {
		return branding;
	}

	public Branding getBranding() {
		return branding;
	}

	/** The build's logo. */
	public static final class Branding {
		private final boolean showLogo;

		public Branding(boolean showLogo) {
			this.showLogo = showLogo;
		}

		public boolean isLogoVisible() {
			return showLogo;
		}

		public boolean getShowLogo() {
			return showLogo;
		}
	}
}
