package app.core;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

// Class Declarations
public final class SearchState implements Externalizable {
    // Instance Variables
    private boolean hasQuery;
    private boolean hasLabel;
    public String query;
    ArrayList firstIndices;
    ArrayList secondIndices;
    private String label;


    public SearchState()
    {
        query="";
        firstIndices=new ArrayList();
        secondIndices=new ArrayList();
        label="";
    }
    /**
     * The write order here is the stored format, and readExternal reads back the same sequence.
     * Any change must be made in both. Query is written when its flag is set or it is non-empty; label only when its flag is set.
     */
    public final void writeExternal(ObjectOutput output) throws IOException {
        boolean writeQuery = this.query != null && (this.hasQuery || this.query.length() > 0);
        output.writeBoolean(writeQuery);
        if(writeQuery){output.writeUTF(this.query);}
        int size = this.firstIndices.size();
        output.writeInt(size);

        // Every entry must be an Integer, or this cast fails.
        for(int i = 0; i < size; ++i){output.writeInt(((Integer)this.firstIndices.get(i)).intValue());}

        size = this.secondIndices.size();
        output.writeInt(size);

        for(int i = 0; i < size; ++i){output.writeInt(((Integer)this.secondIndices.get(i)).intValue());}

        output.writeBoolean(this.hasLabel);
        if(this.hasLabel){output.writeUTF(this.label);}

    }

    public final void readExternal(ObjectInput input) throws IOException {
        // When the flag was false on write, query keeps its default "" and hasQuery stays false.
        if(input.readBoolean()){String value=input.readUTF();this.hasQuery=true;this.query=value;}
        int count=input.readInt();
        int i=0;
        for(;i<count;++i){this.firstIndices.add(Integer.valueOf(input.readInt()));}
        count=input.readInt();
        i=0;
        for(;i<count;++i){this.secondIndices.add(Integer.valueOf(input.readInt()));}
        if(input.readBoolean()){String value=input.readUTF();this.hasLabel=true;this.label=value;}
    }
}
