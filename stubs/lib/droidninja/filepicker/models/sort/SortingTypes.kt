// Stand-in for droidninja FilePicker (not served): how the document list is sorted.
package droidninja.filepicker.models.sort

enum class SortingTypes { NAME, NONE }
