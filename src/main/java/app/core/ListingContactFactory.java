/*
 * Builds a new ListingContactSupplier on each get() call from two connection sources, a search
 * config and a database helper, each taken from a provider injected through the constructor.
 */
package app.core;

public final class ListingContactFactory implements DependencyProvider {

    private final SingletonFactory drivingField;
    private final ConnectionSourceProvider contactField;
    private final SearchConfigProvider photoField;
    private final ParamsProviderFactory resultField;

    @Override
    public final Object get() {
        // Every call asks all four providers again, so whether the supplier gets shared instances
        // depends on those providers; the values reach its constructor in this order.
        ConnectionSource drivingSource = drivingField.get();
        ConnectionSource contactSource = contactField.get();
        SearchConfig searchConfig = photoField.get();
        DatabaseHelper databaseHelper = resultField.get();

        return new ListingContactSupplier(drivingSource, contactSource, searchConfig, databaseHelper);
    }

    public ListingContactFactory(SingletonFactory drivingProvider, ConnectionSourceProvider contactProvider, SearchConfigProvider photoProvider, ParamsProviderFactory resultProvider){
        this.drivingField = drivingProvider;
        this.contactField = contactProvider;
        this.photoField = photoProvider;
        this.resultField = resultProvider;
    }
}
