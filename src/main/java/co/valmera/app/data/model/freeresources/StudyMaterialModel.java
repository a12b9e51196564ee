/*
 * Read-only holder filled by deserialisation and reached through
 * MultilevelFolder.getStudyMaterialUrl; besides the link it carries a name and its creator's name.
 */
package co.valmera.app.data.model.freeresources;

/** A batch's external study-material link. */
public class StudyMaterialModel {
    private String batchStudyMaterialUrl;
    private String name;
    private String createdByName;

    public String getBatchStudyMaterialUrl() {
        return batchStudyMaterialUrl;
    }

    public String getName() {
        return name;
    }

    public String getCreatedByName() {
        return createdByName;
    }
}
