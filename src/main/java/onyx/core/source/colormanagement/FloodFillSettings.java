/*
 * Holds an ordered list of channel and density pairs with at most one pair per channel, clamping
 * each density to 0..100 when the pair is built. The index getters return -1 for an index past the
 * end.
 */
package onyx.core.source.colormanagement;

import java.util.ArrayList;

public class FloodFillSettings{

        private ArrayList<FloodFillPair> settings;

        public FloodFillSettings(){
                settings = new ArrayList<FloodFillPair>();
        }

        /**
         * Rejects a channel that is already present, so the first density given for a channel is
         * the one kept; the check is a linear scan.
         */
        public boolean addFloodFillPair(int channel, double density){
                FloodFillPair ffp = new FloodFillPair(channel, density);

                for(int i = 0; i < settings.size(); i++){
                        if (settings.get(i).getChannel() == channel){
                                return false;
                        }
                }

                settings.add(ffp);
                return true;
        }

        public void reset(){
                settings.clear();
        }

        public int count(){
                return settings.size();
        }

        public int getChannel(int index){
                // Only the upper bound is checked, so a negative index throws from ArrayList
                // instead of returning -1.
                if (index < settings.size()){
                        return settings.get(index).getChannel();
                }else{
                        return -1;
                }
        }

        public double getDensity(int index){
                if (index < settings.size()){
                        return settings.get(index).getDensity();
                }else{
                        return -1;
                }
        }

        class FloodFillPair
        {
                private int channel;
                private double density;

                public FloodFillPair(int channel, double density){
                        this.channel = channel;
                        this.density = density;

                        // For example, 150 becomes 100 and -5 becomes 0; values inside the range
                        // are kept as given.
                        if (this.density > 100){
                                this.density = 100;
                        }else if (this.density < 0){
                                this.density = 0;
                        }
                }

                public int getChannel(){
                        return channel;
                }

                public double getDensity(){
                        return density;
                }
        }
}
