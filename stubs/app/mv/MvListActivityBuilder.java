package app.mv;

import androidx.lifecycle.Observer;

import java.util.List;

import app.video.MvItem;

/** Stand-in for the maker's MV player library's start request (not served): opens no player. */
public class MvListActivityBuilder {

    public static class Builder {

        public Builder setShowAd(boolean showAd) {
            return this;
        }

        public Builder setMvList(List<MvItem> list) {
            return this;
        }

        public Builder setStartIndex(int index) {
            return this;
        }

        public Observer<Object> build() {
            return value -> {
            };
        }
    }
}
