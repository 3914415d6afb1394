/*
 * Binds JSONData's payload type to Legal and adds no members of its own.
 */
package com.dalvinix.core.model.common;

public class LegalList extends JSONData<Legal> {
}
