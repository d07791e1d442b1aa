package unnamed;

/**
 * A menu row: either a screen item, which opens the screen it names, or a value item, whose value
 * steps through its values by the select and alt commands.
 */
public final class MenuItem {
    private final String name;
    private final String label;
    private final String screen;
    private final String selectCommand;
    private final String altCommand;
    private final String[] values;
    private String value;

    public MenuItem(String name, String label, String screen, String selectCommand, String altCommand,
            String[] values) {
        this.name = name;
        this.label = label;
        this.screen = screen;
        this.selectCommand = selectCommand;
        this.altCommand = altCommand;
        this.values = values;
        this.value = values[0];
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /** The screen or menu id this item opens, or null for a value item. */
    public String getScreen() {
        return screen;
    }

    public String getSelectCommand() {
        return selectCommand;
    }

    public String getAltCommand() {
        return altCommand;
    }

    public String[] getValues() {
        return values;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
