package unnamed;

/**
 * One folder of the account: its gateway name, which also names its record store, and the path
 * shown to the user.
 */
public final class Folder {
    public String name;
    public String path;

    public Folder(final String name, final String path) {
        this.name = name;
        this.path = path;
    }

    public final boolean isSameAs(final Folder folder) {
        return this.name.equals(folder.name);
    }
}
