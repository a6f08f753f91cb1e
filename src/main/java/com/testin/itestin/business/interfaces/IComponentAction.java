/*
 * Looks up a Component either by fingerprint string or by name.
 */
package com.testin.itestin.business.interfaces;

import com.testin.itestin.business.entity.Component;

public interface IComponentAction {
	public Component getComponentByFingerPrint(String fingerPrint);

	public Component getComponentByName(String cName);
}
