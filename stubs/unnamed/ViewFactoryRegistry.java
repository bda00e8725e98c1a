package unnamed;

// Stand-in for the Flutter embedding's platform view registry.
public interface ViewFactoryRegistry {
}
