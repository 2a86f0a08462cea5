/*
 * Joins media files end to end with the mp4parser library and writes the result as one MP4 file.
 * appendAacList reads raw AAC files as tracks and joins them into one audio track. appendMp4List
 * loads MP4 files, sorts their tracks into audio and video by handler type, and joins each group
 * into one track. Both build the container, write it to the output path, and return true, or
 * return false after printing any exception.
 */
package com.norvavel.sxyx.util;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Mp4Util {

    /**
     * The order of aacUrls is the playback order; an empty list still writes a container that has
     * no tracks.
     */
    public static boolean appendAacList(List<String> aacUrls, String outputUrl){

        try {
            List<Track> aacTracks = new LinkedList<>();
            for (int i = 0; i < aacUrls.size(); i++) {
                AACTrackImpl aacTrack = new AACTrackImpl(new FileDataSourceImpl(aacUrls.get(i)));
                aacTracks.add(aacTrack);
            }
            Movie result = new Movie();
            if (!aacTracks.isEmpty()) {
                // AppendTrack plays its tracks one after another in array order, so the first
                // URL's audio comes first.
                result.addTrack(new AppendTrack(aacTracks.toArray(new Track[aacTracks.size()])));
            }

            Container out = new DefaultMp4Builder().build(result);

            // String.format with no arguments returns outputUrl used as the format string.
            FileChannel fc = new RandomAccessFile(String.format(outputUrl), "rw").getChannel();
            out.writeContainer(fc);
            fc.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean appendMp4List(List<String> videoUrls , String combinationUrl){
        try {

            ArrayList<Movie> movies = new ArrayList<>();

            for (String url :
                    videoUrls) {
                Movie movie = MovieCreator.build(url);
                movies.add(movie);
            }

            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();
            // Handlers other than "soun" and "vide" are dropped; a movie with two audio tracks
            // adds both, one after the other.
            for (Movie m : movies) {
                for (Track t : m.getTracks()) {
                    if ("soun".equals(t.getHandler())) {
                        audioTracks.add(t);//加入音频
                    }
                    if ("vide".equals(t.getHandler())) {
                        videoTracks.add(t);//加入视频
                    }
                }
            }
            Movie result = new Movie();
            // Each group is added only when it is non-empty, so input that has only audio gives
            // output that has only audio.
            if (!audioTracks.isEmpty()) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (!videoTracks.isEmpty()) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(result);

            FileChannel fc = new RandomAccessFile(String.format(combinationUrl), "rw").getChannel();
            out.writeContainer(fc);
            fc.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
