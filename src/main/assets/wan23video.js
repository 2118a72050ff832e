javascript:(function () {
    function video() {
        return document.getElementsByTagName('video')[0];
    }
    window.wanVideo = {
        fullscreen: function () {
            var v = video();
            if (!v) return;
            var enter = v.requestFullscreen || v.webkitRequestFullscreen || v.webkitEnterFullscreen;
            if (enter) enter.call(v);
        },
        back: function () {
            var v = video();
            if (v) v.currentTime = Math.max(0, v.currentTime - 10);
        },
        forward: function () {
            var v = video();
            if (v) v.currentTime = v.currentTime + 10;
        },
        playOrPause: function () {
            var v = video();
            if (!v) return;
            if (v.paused) v.play(); else v.pause();
        }
    };
})();
