/*
 * Stores a conversation entry: user id, conversation id, timestamp and last-message text, all
 * fixed at construction. equals and hashCode compare all four fields. equalToMessage matches a
 * stored message by an exact timestamp and then by whether its text contains the last message.
 */
package pl.torvavik.projects.android.datezone.dao;

public class Conversation implements IConversation {

	private final String _conversation_id;
	private final String _conversation_last_message;
	private final long _conversation_timestamp;
	private final long _user_id;
	public Conversation(long user_id,String conversation_id, long timestamp, String last_message) {
		_user_id = user_id;
		_conversation_id = conversation_id;
		_conversation_timestamp =timestamp;
		_conversation_last_message = last_message;
	}
	public long getUserId(){
		return _user_id;
	}
	@Override
	public String getConversationId(){
		return _conversation_id;
	}
	public String getConversationLastMessage() {
		return _conversation_last_message;
	}

	public long getConversationTimestamp() {
		return _conversation_timestamp;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((_conversation_last_message == null) ? 0
						: _conversation_last_message.hashCode());
		
		result = prime * result + (int)_conversation_timestamp;
		result = prime * result + (int)_user_id;
		result = prime * result + ((_conversation_id == null) ? 0
				: _conversation_id.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Conversation other = (Conversation) obj;
		if (_conversation_last_message == null) {
			if (other._conversation_last_message != null)
				return false;
		} else if (!_conversation_last_message
				.equals(other._conversation_last_message))
			return false;
		if(other._user_id != _user_id){
			return false;
		}
		if(other._conversation_timestamp != _conversation_timestamp){
			return false;
		}
		if (_conversation_id == null) {
			if (other._conversation_id != null)
				return false;
		} else if (!_conversation_id
				.equals(other._conversation_id))
			return false;
		return true;
	}
	@Override
	public boolean equalToMessage(IMessage message, int minLengthOfMsgToCompare) {
		boolean result = false;
		if(message != null){
			if(_conversation_timestamp == message.getMessageTimestampForDb()){
				int thisLastMessageLength = _conversation_last_message.length();
				if(thisLastMessageLength >= minLengthOfMsgToCompare ){
					// long last messages are compared without their last three characters
					String messageInLastMessage =_conversation_last_message.substring(0, thisLastMessageLength-3);
					String messageInDbTrimmed = message.getText().trim();
					if(messageInDbTrimmed.contains(messageInLastMessage.trim())){
						result = true;
					}					
				}else{
					String messageInDbTrimmed = message.getText().trim();
					if(messageInDbTrimmed.contains(_conversation_last_message.trim())){
						result = true;
					}
				}
			}
		}
		return result;
	}

}
