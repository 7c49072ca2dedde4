/*
 * Serializable holder of a latitude, longitude, radius and integer precision.
 */
package app.core;

import java.io.Serializable;

public final class Location2
	implements Serializable
{	
	float latitude;
	float longitude;
	float radius;
	int	  precision;
}
