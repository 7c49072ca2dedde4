/*
 * Holds one shared EmptyExtension, and a factory that wraps any given EmptyExtension in a new
 * Binding that keeps it as owner.
 */
package app.core;

public abstract class ServiceLocator
{
	public static final EmptyExtension INSTANCE = new EmptyExtension();
	
	public static final class Binding {
        EmptyExtension owner;
        
        Binding(EmptyExtension serviceHost) {
            super();
            this.owner = serviceHost;
        }
    }
	
	static Binding createBinding(EmptyExtension this_) {
        return new Binding(this_);
    }
}
