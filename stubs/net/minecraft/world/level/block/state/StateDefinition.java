// Stand-in for Minecraft's StateDefinition: the properties a block declares.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private StateDefinition() {}

    public static class Builder<O, S> {
        private final List<Property<?>> properties = new ArrayList<>();

        public List<Property<?>> properties() {
            return properties;
        }

        public Builder<O, S> add(Property<?>... added) {
            // Duplicate properties are accepted here, which Minecraft's builder rejects.
            properties.addAll(List.of(added));
            return this;
        }
    }
}
