/*
 * Holds one activation id and code typed by the user, together with the fragment that asked for
 * them.
 */
package info.oblatia.tetsutomodiaviewer;

class ActivationCredentials {
	
	final FrontFragment owner;
	String activationId;
	String activationCode;
	
	public ActivationCredentials(FrontFragment owner, String activationId, String activationCode) {
		this.owner = owner;
		this.activationId = activationId;
		this.activationCode = activationCode;
	}
}
