/* Stand-in for the SMS verification SDK (cn.smssdk): receives the SDK's events (see SMSSDK). */
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
