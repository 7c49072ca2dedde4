package app.core;

import java.util.ArrayList;

/**
 * A registry of factories, looked up by class.
 */
public final class ServiceRegistry2
{
	/**
	 * List of Registrations
	 */
	private final ArrayList entries = new ArrayList();

	/**
	 * Contains a spec of a service
	 */
	static final class Registration<T>
	{
		final Class<T> type;
		final ServiceFactory<T> factory;

		/**
		 * Ctor.
		 * 
		 * @param type
		 *            service type
		 * @param factory
		 *            factory for the type
		 */
		Registration(Class<T> type, ServiceFactory<T> factory)
		{
			this.type = type;
			this.factory = factory;
		}
	}

	/**
	 * Retrieve the factory for this type.
	 * 
	 * @param type
	 *            class; matches the first registration whose type it can be
	 *            assigned to.
	 * @return factory, or null for not found.
	 */
	public final synchronized <T> ServiceFactory<T> find(Class<T> type)
	{
		for (Registration r : (ArrayList<Registration>)entries)
		{
			if (r.type.isAssignableFrom(type))
			{
				return r.factory;
			}
		}
		return null;
	}

	/**
	 * Add a class with factory to services.
	 * 
	 * @param type
	 *            Class
	 * @param factory
	 *            creator
	 */
	public final synchronized <T> void register(Class<T> type, ServiceFactory<T> factory)
	{
		entries.add(new Registration(type, factory));
	}
}
