package uk.co.syrodex.myschoolapp.app.gallery;

/**
 * Implemented by the host activity: opens an album that has no sub-albums.
 */
public interface GalleryAlbumOnClickListener {
    void onGalleryAlbumClicked(GalleryAlbum album);
}
