// Stand-in for the Easemob chat SDK (com.easemob): receives chat events such as new messages.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
