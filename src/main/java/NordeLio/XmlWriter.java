package NordeLio;

/**
 * The settings of a feed writer's XML output: its encoding, its default namespace and whether it
 * writes at all. clear forgets the namespace; a disposed writer is no longer used.
 */
class XmlWriter {
    private String encoding = "UTF-8";
    private String defaultNamespace;
    private boolean enabled = true;
    private boolean disposed;

    XmlWriter(Object owner, Object props) {
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setDefaultNamespace(String namespace) {
        defaultNamespace = namespace;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void clear() {
        defaultNamespace = null;
    }

    public void dispose() {
        disposed = true;
    }
}
