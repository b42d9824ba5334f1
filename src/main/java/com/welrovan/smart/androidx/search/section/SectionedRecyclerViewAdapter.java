/*
 * Flattens an ordered set of tagged sections into one RecyclerView list. Each position is computed
 * on demand by walking the visible sections and adding up their row counts. Each tag gets a block
 * of three view type numbers when it is first added, and onCreateViewHolder maps a view type back
 * to its section and row kind to inflate the right layout. getItemViewType, onBindViewHolder and
 * getSectionForPosition use the same walk, so their answers agree only while each section's
 * visibility, header and footer flags and item count stay the same.
 */
package com.welrovan.smart.androidx.search.section;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A RecyclerView adapter made of {@link Section}s shown one after the other in the order they
 * were added; a hidden section takes no rows. Each section has its own three view types (header,
 * footer and item), so the holders of different sections are never mixed up.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Offsets inside a section's block of view types; adding the section's base gives the real
     * type.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;
    /**
     * Number of view types set aside for each section tag.
     */
    private static final int VIEW_TYPE_QTY = 3;

    /**
     * The insertion order of this map is the display order of the sections.
     */
    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    /**
     * Base view type for each tag; it is kept when a section is replaced, so the tag's types stay
     * the same.
     */
    private final LinkedHashMap<String, Integer> sectionViewTypeNumbers = new LinkedHashMap<>();
    private int viewTypeCount = 0;

    public void addSection(String tag, Section section) {
        // Adding, looking up and copying sections all lock on the sections map.
        synchronized (sections) {
            sections.put(tag, section);
            // Adding an existing tag again replaces its section in place, keeping its place in the
            // order and its base. Only a new tag takes the next block, so tags A then B get bases
            // 0 and 3.
            if (!sectionViewTypeNumbers.containsKey(tag)) {
                sectionViewTypeNumbers.put(tag, viewTypeCount);
                viewTypeCount += VIEW_TYPE_QTY;
            }
        }
    }

    public Section getSection(String tag) {
        synchronized (sections) {
            return sections.get(tag);
        }
    }

    public Map<String, Section> getCopyOfSectionsMap() {
        synchronized (sections) {
            // Returns a copy, so the caller can iterate over it while sections are added.
            return new LinkedHashMap<>(sections);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (Map.Entry<String, Integer> entry : sectionViewTypeNumbers.entrySet()) {
            int base = entry.getValue();
            // A view type belongs to the tag whose block from base up to base+3 contains it; type
            // 5 falls in base 3 and is an item row of the second tag.
            if (viewType >= base && viewType < base + VIEW_TYPE_QTY) {
                Section section = sections.get(entry.getKey());
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                switch (viewType - base) {
                    case VIEW_TYPE_HEADER:
                        // The header type is only produced when hasHeader is true, and Section
                        // keeps that true only when a header layout id exists, so the id unboxed
                        // here is present.
                        return section.getHeaderViewHolder(inflater.inflate(section.getHeaderResourceId(), parent, false));
                    case VIEW_TYPE_FOOTER:
                        return section.getFooterViewHolder(inflater.inflate(section.getFooterResourceId(), parent, false));
                    default:
                        return section.getItemViewHolder(inflater.inflate(section.getItemResourceId(), parent, false));
                }
            }
        }
        // Reached only for a type that no tag's block covers.
        throw new IllegalArgumentException("Invalid view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // start is the first adapter position of the current section; hidden sections add nothing
        // to it.
        int start = 0;
        for (Section section : sections.values()) {
            if (!section.isVisible()) {
                continue;
            }
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                // For example, a section at start 5 with a header, three items and a footer has a
                // total of 5: position 5 is the header, 6 to 8 are items 0 to 2, and 9 is the
                // footer.
                int offset = position - start;
                if (section.hasHeader()) {
                    if (offset == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    offset--;
                }
                // The footer test uses the absolute position, so removing the header from offset
                // does not affect it.
                if (section.hasFooter() && position == start + total - 1) {
                    section.onBindFooterViewHolder(holder);
                    return;
                }
                // By this point, offset is the index into the section's content items.
                section.onBindItemViewHolder(holder, offset);
                return;
            }
            start += total;
        }
        // Thrown for a position past the rows of all visible sections.
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public int getItemCount() {
        // Counts the same rows the position walks resolve; hidden sections count zero.
        int count = 0;
        for (Section section : sections.values()) {
            if (section.isVisible()) {
                count += section.getSectionItemsTotal();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            Section section = entry.getValue();
            if (!section.isVisible()) {
                continue;
            }
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int base = sectionViewTypeNumbers.get(entry.getKey());
                // The header is checked before the footer, so a section with both and no items
                // shows the header first and the footer second.
                if (section.hasHeader() && position == start) {
                    return base + VIEW_TYPE_HEADER;
                }
                if (section.hasFooter() && position == start + total - 1) {
                    return base + VIEW_TYPE_FOOTER;
                }
                return base + VIEW_TYPE_ITEM_LOADED;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /**
     * The kind of row at a position: {@link #VIEW_TYPE_HEADER}, {@link #VIEW_TYPE_FOOTER} or
     * {@link #VIEW_TYPE_ITEM_LOADED}.
     */
    public int getSectionItemViewType(int position) {
        // Strips the section's base: type 5 with base 3 gives 2, the item kind.
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }

    public Section getSectionForPosition(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            if (!section.isVisible()) {
                continue;
            }
            int total = section.getSectionItemsTotal();
            if (position >= start && position < start + total) {
                return section;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /**
     * Same lookup, but a position outside every visible section gives null instead of throwing.
     */
    public Section getSectionForPositionNullable(int position) {
        try {
            return getSectionForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
}
