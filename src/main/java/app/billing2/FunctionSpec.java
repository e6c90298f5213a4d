/*
 * Immutable value holding three int ids for a function's name, icon and color. Equality and
 * hashing use all three fields, so two instances built from the same ints are interchangeable as
 * map or set keys.
 */
package app.billing2;

public final class FunctionSpec {

    private final int nameResource;
    private final int iconResource;
    private final int color;

    public FunctionSpec(int nameResource, int iconResource, int color) {
        this.nameResource = nameResource;
        this.iconResource = iconResource;
        this.color = color;
    }

    public final int getColor() {
        return color;
    }

    public final int getIconResource() {
        return iconResource;
    }

    public final int getNameResource() {
        return nameResource;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FunctionSpec)) return false;

        final FunctionSpec other = (FunctionSpec) obj;
        if (nameResource != other.nameResource) {
            return false;
        }
        if (iconResource != other.iconResource) {
            return false;
        }
        if (color != other.color) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over the fields in declaration order. For (1, 2, 3) it
        // gives (1*31+2)*31+3 = 1026, and large resource values wrap on int overflow without
        // error.
        int result = nameResource;
        result = 31 * result + iconResource;
        result = 31 * result + color;
        return result;
    }

    @Override
    public String toString() {
        return "Function(nameResource=" + nameResource + ", iconResource=" + iconResource + ", color=" + color + ")";
    }

}
