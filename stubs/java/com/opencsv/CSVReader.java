// Stand-in for the modified opencsv CSVReader the import was written against, which can't be had here:
// reads comma separated records with quoted fields ("" is a quote inside quotes, line breaks may be quoted),
// keeps the physical line number reached and whether the file ended inside an open quote.
package com.opencsv;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CSVReader implements Closeable {
    private final BufferedReader reader;
    private int fileLinePos;
    private boolean noEndQuotation;

    public CSVReader(Reader reader) {
        this.reader = new BufferedReader(reader);
    }

    /**
     * Reads the next record; an empty line gives one empty field. Returns null at the end of the input.
     */
    public String[] readNext() throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        fileLinePos++;
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        while (true) {
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '"') {
                    if (inQuotes && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                        field.append('"');
                        i++;
                    } else {
                        inQuotes = !inQuotes;
                    }
                } else if (c == ',' && !inQuotes) {
                    fields.add(field.toString());
                    field.setLength(0);
                } else {
                    field.append(c);
                }
            }
            if (!inQuotes) {
                break;
            }
            // The quoted field goes on over the line break.
            line = reader.readLine();
            if (line == null) {
                noEndQuotation = true;
                break;
            }
            fileLinePos++;
            field.append('\n');
        }
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }

    /** The physical line number (from 1) of the last line read. */
    public int getFileLinePos() {
        return fileLinePos;
    }

    /** True once the input has ended inside a quoted field. */
    public boolean isNoEndQuotation() {
        return noEndQuotation;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
