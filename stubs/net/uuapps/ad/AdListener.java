// Stand-in for the ad service's listener interface (no registry serves that SDK): the members Main calls.
package net.uuapps.ad;

public interface AdListener {
	void onAdShown();

	void onAdCompleted();

	void onClose();
}
