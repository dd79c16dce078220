/*
 * Package-private catalogue whose constructor builds a fixed list of eleven named sounds, each
 * with its full path. A lookup method then finds a sound's path by its name.
 */
package com.torleza.beacons.beacons.entities;

import java.util.ArrayList;

class Sounds {
    private ArrayList<Sound> SoundList;

    /**
     * Returns the list field itself, so changes made through it also change what getUrlByName
     * finds.
     */
    public ArrayList<Sound> getStringSoundList() {
        return this.SoundList;
    }

    /**
     * Replaces the whole list; passing null makes a later getUrlByName throw a
     * NullPointerException when it reads the size.
     */
    public void setSoundList(ArrayList<Sound> soundList) {
        this.SoundList = soundList;
    }

    public Sounds() {
        ArrayList<Sound> Sounds = new ArrayList<>();
        Sounds.add(new Sound("Aurora", "Modern/sms_alert_aurora.caf"));
        Sounds.add(new Sound("Bamboo", "Modern/sms_alert_bamboo.caf"));
        Sounds.add(new Sound("Circles", "Modern/sms_alert_circles.caf"));
        Sounds.add(new Sound("complete", "Modern/sms_alert_complete.caf"));
        Sounds.add(new Sound("Hello", "Modern/sms_alert_hello.caf"));
        Sounds.add(new Sound("Input", "Modern/sms_alert_input.caf"));
        Sounds.add(new Sound("Keys", "Modern/sms_alert_keys.caf"));
        Sounds.add(new Sound("Note", "Modern/sms_alert_note.caf"));
        Sounds.add(new Sound("Popcorn", "Modern/sms_alert_popcorn.caf"));
        Sounds.add(new Sound("Synth", "Modern/sms_alert_synth.caf"));
        Sounds.add(new Sound("Anticipate", "New/Anticipate.caf"));
        this.SoundList = Sounds;
    }

    /**
     * Walks the whole list without stopping early, so if two sounds share a name the last one's
     * URL wins. The match is case-sensitive, so "Complete" finds nothing because the entry is
     * "complete". When nothing matches, the result is an empty string.
     */
    public String getUrlByName(String soundName) {
        String soundUrl = "";
        for(int i = 0; i < this.SoundList.size(); i++) {
            Sound sound = this.SoundList.get(i);
            // Checking for null first means a Sound built with a null name is skipped instead of
            // throwing.
            if(sound.getName() != null && sound.getName().equals(soundName)) {
                soundUrl = sound.getURL();
            }
        }
        return soundUrl;
    }
}
