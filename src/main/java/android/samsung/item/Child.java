package android.samsung.item;

/**
 * The single child row of a group: it stands for the row of rule checkboxes.
 */
public class Child {
}
