package com.jalnotia.cantonese.common;

/**
 * These keys pass data between screens through Intent extras.
 */
public class DefMessage {

	/** key to store data of list advance */
	public static final String EXTRA_PHRASE_LIST_DATA = "EXTRA_PHRASE_LIST_DATA";
	
	/** key to store data phrase entity */
	public static final String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";

	/** key to store data call ranking test type 2 */
	public static final String EXTRA_PHRASE_RAN2_ENTRY = "EXTRA_PHRASE_RAN2_ENTRY";

	/** key to store data call ranking test type 3 */
	public static final String EXTRA_PHRASE_RAN3_ENTRY = "EXTRA_PHRASE_RAN3_ENTRY";

	/** key to store data call ranking test type 4 */
	public static final String EXTRA_PHRASE_RAN4_ENTRY = "EXTRA_PHRASE_RAN4_ENTRY";

	/** key to store position of phrase entity */
	public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";

	/** key to store data category entity */
	public static final String EXTRA_CATEFORY_ENTRY = "EXTRA_CATEFORY_ENTRY";

	/** key to store data call from search */
	public static final String EXTRA_PHRASE_IS_SEARCH = "EXTRA_PHRASE_IS_SEARCH";
	
	/** key to store position of phrase */
	public static final String EXTRA_POSITION_PHRASE_ENTRY = "EXTRA_POSITION_PHRASE_ENTRY";
	
}
