/*
 * Response body of getStudyMaterial: the base response fields plus data, which holds one page of
 * folders and attachments for the requested folder and the external link as a StudyMaterialModel.
 * foldersCount and attachmentsCount are primitive ints, so they read 0 when the server leaves them
 * out, while a missing list is null rather than empty.
 */
package co.valmera.app.data.model.freeresources;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.notices.history.Attachment;

/** One level of study material: a page of its folders and attachments, and the totals. */
public class MultilevelFolderResponse extends BaseResponseModel {
    private MultilevelFolder data;

    public MultilevelFolder getData() {
        return data;
    }

    public static class MultilevelFolder {
        private ArrayList<FolderModel> folders;
        private ArrayList<Attachment> attachments;
        private StudyMaterialModel studyMaterialUrl;
        private int foldersCount;
        private int attachmentsCount;

        public ArrayList<FolderModel> getFolders() {
            return folders;
        }

        public ArrayList<Attachment> getAttachments() {
            return attachments;
        }

        public StudyMaterialModel getStudyMaterialUrl() {
            return studyMaterialUrl;
        }

        public int getFoldersCount() {
            return foldersCount;
        }

        public int getAttachmentsCount() {
            return attachmentsCount;
        }
    }
}
