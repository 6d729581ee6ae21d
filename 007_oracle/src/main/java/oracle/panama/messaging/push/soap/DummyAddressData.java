package oracle.panama.messaging.push.soap;

import oracle.panama.messaging.push.AddressData;

/**
 * The DummyAddressData is for internal use only and should not be used directly.
 */
class DummyAddressData extends AddressData {

	/**
	 * 
	 * Constructor of objects of class DummyAddressData()
	 */
	public DummyAddressData()
	{
		//empty constructor
	}

}
