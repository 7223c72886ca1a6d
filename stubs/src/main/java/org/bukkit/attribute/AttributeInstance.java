// Stand-in of Bukkit's AttributeInstance: an attribute's current value.
package org.bukkit.attribute;

public class AttributeInstance {
    final double value;
    public AttributeInstance(double value) { this.value = value; }
    public double getValue() { return value; }
}
