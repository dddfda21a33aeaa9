/*
 * Callbacks run before and after AsyncContactHelper reads the contacts.
 */
package ir.velvotia.karinautils.contacts;

import java.util.ArrayList;

public interface OnContactGetter {
	void beforeReadContacts() ;
	void afterReadContacts(ArrayList<ContactObject> contacts) ;
}
