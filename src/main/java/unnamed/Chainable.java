package unnamed;

// something that can be linked to a next one
public interface Chainable {
}
