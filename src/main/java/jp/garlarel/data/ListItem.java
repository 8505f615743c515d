/*
 * Five constants naming kinds of list rows; they carry no behavior.
 */
package jp.garlarel.data;

public enum ListItem {
    EMPTY,
    PROGRESS,
    SPACE,
    SECTION_HEADER,
    SECTION_FOOTER
}
