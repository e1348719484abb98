package com.syneno.function.collage.state;

/**
 * CollageStateFactory helps you create different collage state instances.
 * 
 * 
 */
public class CollageStateFactory {

	/**
	 * Constructs CollageState instance.
	 * 
	 * @return CollageState instance
	 */
	public static CollageState create() {
		// Each call returns a new instance: index 0, position at the origin, not hidden, not
		// locked.
		return new CollageStateImpl();
	}
}
