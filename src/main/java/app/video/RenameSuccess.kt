/*
 * Applies a successful rename. The returned FileBeans are stored on the fragment. For each bean,
 * the view model and repository are updated, the item is refreshed and a toast is shown.
 */
package app.video

import android.widget.Toast
import app.data.VideoRepository
import app.entity.VideoItem
import app.file.FileBean
import app.videolibrary.R

internal fun VideoFragment.applyRenameSuccess(fileBeans: List<FileBean>, item: VideoItem, position: Int) {
    // The stored beans are replaced rather than appended, so only this rename's beans remain.
    this.fileBeans.clear()
    this.fileBeans.addAll(fileBeans)
    fileBeans.forEach {
        videoStoreViewModel.updateVideo(it.oldPath, it.newPath, it.oldName, it.newName)
        VideoRepository.getInstance(requireActivity().applicationContext).renameVideo(item, it.newPath)
        updateItems(1, listOf(item), fileBeans)
        videoAdapter.m(position)
        Toast.makeText(requireContext(), R.string.rename_success, Toast.LENGTH_SHORT).show()
    }
}
